/*
 * Ant task that reads text files into a list of lines, runs the configured edit actions over that
 * list in the order they were added, and writes the lines back. Nested elements register actions
 * through the addConfigured methods, each checked first. SetVariables elements are kept apart and,
 * for each file, findVariables turns them into SetVariable actions that are removed again after
 * that file. apply picks the charset, then reads, edits and writes either the whole file at once
 * or chunk by chunk through a temporary file. In .properties files unicode escapes are decoded on
 * reading and re-encoded on writing.
 */
package com.ibm.wps.config.edit;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.util.FileUtils;

/**
 * Edit text files.  Use the user defined charset encoding, or else one chosen from the file
 * extension; .properties files are read as ISO-8859-1 with unicode escapes.
 * <p>Supported functionality:
 * <ul>
 * <li>Regular expression search and replace</li>
 * <li>Delete lines</li>
 * <li>Insert lines</li>
 * <li>Uncomment/comment matching lines</li>
 * <li>Delete, append and prepend to variables that are list of elements</li>
 * </ul>
 * </p>
 */
public class EditFileTask extends Task {
    /**
     * Charset from the encoding attribute; when null, apply picks one from the file extension.
     */
    private String encoding;

	/**
	 * Lines per chunk; zero or below edits the whole file at once. setFilechunksize throws
	 * NumberFormatException for a non-numeric value.
	 */
	private int fileChunkSize = 0;

    private File srcfile;
    private List filesets = new ArrayList();
    /**
     * SetVariables elements, expanded per file by findVariables instead of running as actions.
     */
    private List variables = new ArrayList();
    /**
     * EditActions run on each file in this order; findVariables appends to it for the current file
     * only.
     */
    private List actions = new ArrayList();

    public void addConfiguredAppendToList( AppendToList atl ) {
        atl.check();
        actions.add( atl );
    }

    public void addConfiguredDeleteFromList( DeleteFromList dfl ) {
        dfl.check();
        actions.add( dfl );
    }

    public void addConfiguredDeleteLines( DeleteLines dl ) {
        dl.check();
        actions.add( dl );
    }

    public void addConfiguredDeleteVariable( DeleteVariable dv ) {
        dv.check();
        actions.add( dv );
    }

    public void addConfiguredInsertLines( InsertLines il ) {
        il.check();
        actions.add( il );
    }

    public void addConfiguredPrependToList( PrependToList ptl ) {
        ptl.check();
        actions.add( ptl );
    }

    public void addConfiguredReplace( Replace re ) {
        re.check();
        actions.add( re );
    }

    public void addConfiguredReplaceLines( ReplaceLines rl ) {
        rl.check();
        actions.add( rl );
    }

    public void addConfiguredSetVariable( SetVariable sv ) {
        sv.check();
        actions.add( sv );
    }
    
    public void addConfiguredSetVariables( SetVariables svs ) {
        svs.check();
        variables.add( svs );
    }

    public void addFileset( final FileSet fs ) {
        filesets.add( fs );
    }

    public static final class UnicodeInputStreamReader extends Reader {
        private InputStreamReader in;

        public UnicodeInputStreamReader( InputStream pIn ) throws IOException {
            in = new InputStreamReader( pIn, "8859_1" );
        }

        public void close() throws IOException {
            if (in == null) return;
            in.close();
            in = null;
        }

        public int read( char[] pBuffer, int pOffset, int pLen )
            throws IOException {
            if (pLen < 2) throw new IllegalArgumentException( "This Reader requires at least 2 free characters in the buffer!" );
            try {
                char c = getChar();
                if (c == '\\') {
                    c = getChar();
                    if (c == 'u') {
                        char digits[] = new char[4];
                        digits[0] = getChar();
                        digits[1] = getChar();
                        digits[2] = getChar();
                        digits[3] = getChar();
                        pBuffer[pOffset] = (char) Integer.parseInt( new String( digits ), 16 );
                        return 1;
                    } else {
                        pBuffer[pOffset] = '\\';
                        pBuffer[pOffset+1] = c;
                        return 2;
                    }
                } else {
                    pBuffer[pOffset] = c;
                    return 1;
                }
            } catch (EOFException e) {
                return -1;
            }
        }

        /**
         * Turns end of stream into EOFException so read can leave any depth of its logic with one
         * catch.
         */
        private synchronized char getChar() throws IOException {
            char[] s = new char[1];
            if (in.read( s, 0, 1 ) == 1) return s[0];
            throw new EOFException();
        }
    }

    public static final class UnicodeOutputStreamWriter extends Writer {
        private Writer out;
        
        private static final char[] hexDigit =
            { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b',
              'c', 'd', 'e', 'f' };

        private static char toHex(int nibble) {
            return hexDigit[(nibble & 0xF)];
        }

        public UnicodeOutputStreamWriter( OutputStream pOut )
            throws IOException {
            out = new OutputStreamWriter( pOut, "8859_1" );
        }

        public void close() throws IOException {
            if (out == null) return;
            out.close();
            out = null;
        }

        public void flush() throws IOException {
            checkStream();
            out.flush();
        }

        public synchronized void write( char[] pBuffer, int pOffset, int pLen )
            throws IOException {
            checkStream();
            for (int i = pOffset;  i < pOffset+pLen;  i++) {
                int c = pBuffer[i];
                if (c > 126) {
                    out.write( '\\' );
                    out.write( 'u' );
                    out.write( toHex((c >> 12) & 0xF) );
                    out.write( toHex((c >> 8) & 0xF) );
                    out.write( toHex((c >> 4) & 0xF) );
                    out.write( toHex(c & 0xF) );
                } else {
                    out.write( c );
                }
            }
        }

        /**
         * After close, out is null; this turns a later write or flush into an IOException instead
         * of a NullPointerException.
         */
        private void checkStream() throws IOException {
            if (out == null) {
                throw new IOException( "The stream has been closed!" );
            }
        }
    }

    public void apply( File f ) throws BuildException {
        String charSet;
        boolean unicodeFile = false;
        String extension = "";
        if ( encoding == null ) {
            // The text after the last dot picks the charset: "portal.properties" gives ISO-8859-1
            // with escape handling, "setup.sh" gives file.encoding, and "server.xml" gives UTF-8.
            // A name without a dot, such as "Makefile", is taken whole and also gets UTF-8. A set
            // encoding turns escape handling off even for .properties files.
            extension = f.getName().substring(f.getName().lastIndexOf('.') + 1).toLowerCase();
            if ( extension.equalsIgnoreCase("properties") ) {
                charSet = "8859_1";
                unicodeFile = true;
            } else if ( extension.equalsIgnoreCase("bat") || extension.equalsIgnoreCase("sh") || 
						extension.equalsIgnoreCase("jacl")) {
                charSet = System.getProperty( "file.encoding", "8859_1" );
            } else {
                charSet = "UTF-8";
            }
        }else
            charSet = encoding;

        InputStream in = null;
        Writer os = null;
        File outFile = null;
        try {
            List lines = new ArrayList();
            in = new FileInputStream( f );
            InputStreamReader is = new InputStreamReader( in, charSet );
            BufferedReader br = new BufferedReader( is );
			int lineNumber = 0;
            // Every action sees the complete file. Lines are written back with println, so each
            // ends with the platform line separator, the last one included.
            if( fileChunkSize <= 0 ) {
				lineNumber = 0;
            	String line = br.readLine();
            	while ( line != null ) {
					lineNumber++;
                	if ( unicodeFile ) {
						try {
	                    	line = decodeUnicode( line );
						} catch (RuntimeException re) {
							// lineNumber counts from 1. An index error or a NumberFormatException
							// from decodeUnicode is wrapped here so the message names the file and
							// line.
							IOException e = new IOException( "Unable to read file '" + f.getAbsolutePath() + "': Encoding error in line " + lineNumber );
							e.initCause( re );
							throw e;
						}
					}
                	lines.add( line );
                	line = br.readLine();
            	}
				// The reader must be closed before FileOutputStream opens the same file, because
				// opening it truncates the file; from here on the lines list is the only copy of
				// the content.
				br.close();
        
				Iterator i = actions.iterator();
            	while ( i.hasNext() )
                	((EditAction) i.next()).apply( lines );
            
				OutputStream out = new FileOutputStream( f );
				if ( unicodeFile ) {
                	// get the rest of .properties encoded with unicode escapes
					os = new UnicodeOutputStreamWriter( out );
				} else {
					os = new OutputStreamWriter( out, charSet );
				}
            	PrintWriter pw = new PrintWriter( os );
            	i = lines.iterator();
            	while ( i.hasNext() ) pw.println((String) i.next());
            	pw.close();
			} else { // Operate on file in "chunks" of 'fileChunkSize'.
				outFile = File.createTempFile( "editfile", ".tmp" );
				OutputStream out = new FileOutputStream( outFile );

				if ( unicodeFile ) {
                	// get the rest of .properties encoded with unicode escapes
					os = new UnicodeOutputStreamWriter( out );
				} else {
					os = new OutputStreamWriter( out, charSet );
				}
            	PrintWriter pw = new PrintWriter( os );
		
				int lineCnt = 0;
				String line = null;
				Iterator i = null;
				// lineCnt restarts for each chunk, while lineNumber keeps counting across chunks
				// for error messages.
				while ( br.ready() ) {
					lines.clear();
					i = null;
					lineCnt = 0;
					while ( br.ready() && lineCnt < fileChunkSize ) {
						lineNumber++;
						line = br.readLine();
                		if ( unicodeFile ) {
							try {
		                    	line = decodeUnicode( line );
							} catch (RuntimeException re) {
								IOException e = new IOException( "Unable to read file '" + f.getAbsolutePath() + "': Encoding error in line " + lineNumber);
								e.initCause( re );
								throw e;
							}
						}
                		lines.add( line );
						lineCnt++;
					}
					i = actions.iterator();
            		while ( i.hasNext() )
	                	((EditAction) i.next()).apply( lines );
            
					i = lines.iterator();
            		while ( i.hasNext() ) {
						pw.println((String) i.next());
					}
				}
				br.close();
				pw.flush();
            	pw.close();
				// The temporary file is copied over f with overwrite on and then deleted; the
				// finally block deletes it again when an earlier step failed.
				FileUtils u = FileUtils.newFileUtils();
				u.copyFile( outFile, f, null, true );
				outFile.delete();
			}
        } catch ( IOException e ) {
            // Read, decode and write failures reach Ant as a BuildException wrapping the
            // IOException.
            throw new BuildException( e );
        } finally {
            // On a failure the files are closed and the temporary file is removed as well.
            FileUtils.close( in );
            FileUtils.close( os );
            if ( outFile != null ) outFile.delete();
        }
    }

    public String decodeUnicode( String line ) {
        if (line == null || line.trim().length() == 0 ) return line;
    	if ( line.trim().charAt( 0 ) == '#' ) return line;

        StringBuffer decoded = new StringBuffer( line.length() );
        for (int i=0; i<line.length(); ++i) {
            char c = line.charAt( i );
            // An escaped backslash is kept as it is, so a 'u' after it starts no escape.
            if (c == '\\' && i+1 < line.length() && line.charAt( i+1 ) == '\\') {
                decoded.append( "\\\\" );
                ++i;
                continue;
            }
            if (c == '\\' && i+1 < line.length() && line.charAt( i+1 ) == 'u') {
                char[] digits = new char[4];
                digits[0] = line.charAt( i+2 );
                digits[1] = line.charAt( i+3 );
                digits[2] = line.charAt( i+4 );
                digits[3] = line.charAt( i+5 );
                decoded.append( (char) Integer.parseInt( new String( digits ), 16 ) );
                i+=5;
                continue;
            }
            decoded.append( c );
        }
        return decoded.toString();
    }

    /**
     * srcfile is edited first, then each file included by each fileset. For each file, the
     * SetVariables elements are matched against that file, their SetVariable actions run after the
     * configured ones, and they are removed before the next file, so a file gets only its own
     * matches.
     */
    public void execute() throws BuildException {
		if ( srcfile != null ) {
			ArrayList setEdits = new ArrayList();
			if ( !variables.isEmpty() ) {
				Iterator varctr = variables.iterator();
				while ( varctr.hasNext() ) {
					// The same list is passed in and returned, collecting the actions of all
					// SetVariables elements for this file.
					setEdits = findVariables( (SetVariables) varctr.next(), srcfile, setEdits );
				}
			}
			apply( srcfile );
			// The actions added for srcfile are removed after apply, as for each fileset file.
			actions.removeAll( setEdits );
		}

        Iterator itFileSet = filesets.iterator();
        while ( itFileSet.hasNext() ) {
            FileSet fs = (FileSet) itFileSet.next();
            DirectoryScanner ds = fs.getDirectoryScanner( project );
            String fileProps[] = ds.getIncludedFiles();
            // Included paths are relative to the fileset's base directory, so the absolute base
            // and the platform separator are put in front.
            String dirPath = ds.getBasedir().getAbsolutePath() + System.getProperty( "file.separator" );
            for ( int i=0,len=fileProps.length; i<len; ++i ) {
				ArrayList setEdits = new ArrayList();
				if ( !variables.isEmpty() ) {
					Iterator varctr = variables.iterator();
					while ( varctr.hasNext() ) {
						setEdits = findVariables( (SetVariables) varctr.next(), new File( dirPath + fileProps[ i ] ), setEdits );
					}
				}
                apply( new File( dirPath + fileProps[ i ] ) );
				actions.removeAll( setEdits );
            }
        }
    }

    public void setEncoding( String e ) {
        encoding = e;
    }

    public void setFilechunksize( String chunkSize ) {
        fileChunkSize = Integer.parseInt( chunkSize );
    }

    public void setSrcfile( File sf ) { srcfile = sf; }

	/**
	 * Loads inFile with Properties.load, which reads ISO-8859-1, and adds a SetVariable holding
	 * the exact property name and the given value for each name containing the token, ignoring
	 * case. With token "port", keys WC_port and ServerPort give two actions, in the unspecified
	 * order of the Properties enumeration. Each action goes both into actions and into the
	 * returned list; a null previousEdits is replaced by a new list.
	 */
	ArrayList findVariables(SetVariables sv, File inFile, ArrayList previousEdits) throws BuildException {
		String ltoken = sv.getToken().toLowerCase();
		String propertyValue = sv.getValue();
		ArrayList setEdits = previousEdits;
		if ( setEdits == null ) setEdits = new ArrayList();

		InputStream in = null;
		try {
			// Create new InputStream
			in = new FileInputStream( inFile );
			Properties props = new Properties();
			props.load( in );
			
			String propertyName = null;
			Enumeration propNames = props.propertyNames();
			while ( propNames.hasMoreElements() ) {
				propertyName = (String) propNames.nextElement();
				if ( propertyName.toLowerCase().indexOf( ltoken ) >= 0 ) {
					SetVariable s = new SetVariable();
					s.setName( propertyName );
					s.setValue( propertyValue );
					actions.add( s );
					setEdits.add( s );
				}
			}
			in.close();
		} catch ( IOException e ) {
			throw new BuildException( e );
		} finally {
			FileUtils.close( in );
		}
		return setEdits;
	}	
}
