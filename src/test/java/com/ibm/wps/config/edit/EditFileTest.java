/*
 * Tests the file-editing tasks of the edit build file against a four-line file that is rewritten
 * before every test. Each case runs one target, then compares the whole file, read as ISO-8859-1
 * and joined with commas, with the expected lines. The last test drives
 * EditFileTask.UnicodeInputStreamReader directly on bytes.
 */
package com.ibm.wps.config.edit;

import static org.junit.Assert.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.ibm.wps.config.AntBuild;

public class EditFileTest extends AntBuild {
    private static final Charset LATIN1 = Charset.forName("ISO-8859-1");
    private final File work = new File("target/work");
    private final File file = new File(work, "f.txt");

    @Before
    public void setUp() throws Exception {
        load("edit");
        // The set directory is needed by setVariablesPerFile.
        new File(work, "set").mkdirs();
        write(file, "first=1", "path=a:b", "other=x", "last=z");
    }

    private static void write(File f, String... lines) throws Exception {
        Files.write(f.toPath(), Arrays.asList(lines), LATIN1);
    }

    private static String read(File f) throws Exception {
        return String.join(",", Files.readAllLines(f.toPath(), LATIN1));
    }

    private void edits(String target, String expected) throws Exception {
        run(target);
        assertEquals(expected, read(file));
    }

    @Test
    public void appendToList() throws Exception {
        edits("appendtolist", "first=1,path=a:b:c,other=x,last=z,added=c");
    }

    @Test
    public void prependToList() throws Exception {
        edits("prependtolist", "first=1,path=c:a:b,other=x,last=z,added=c,win=C:\\bin;C:\\lib");
    }

    @Test
    public void deleteFromList() throws Exception {
        write(file, "path=xa:a:b:ax:a", "more=a:b");
        // Only whole elements equal to a are removed, so xa and ax stay, and only in the path
        // variable.
        edits("deletefromlist", "path=xa:b:ax,more=a:b");
    }

    @Test
    public void deleteVariable() throws Exception {
        // The variable is not removed but commented out with a leading "# ".
        edits("deletevariable", "first=1,# path=a:b,other=x,last=z");
    }

    @Test
    public void deleteLines() throws Exception {
        edits("deleteline", "first=1,path=a:b,last=z");
        // The range deletion runs on the file deleteline already changed, so only the first and
        // last lines remain.
        edits("deleterange", "first=1,last=z");
    }

    @Test
    public void insertLines() throws Exception {
        // A single run inserts lines before the first line, after other and after the last line.
        edits("insertlines", "C,first=1,path=a:b,other=x,A,B,last=z,D");
    }

    @Test
    public void replace() throws Exception {
        // The replacement changes the first letter of path and of last to Y and leaves the other
        // lines alone.
        edits("replace", "first=1,Yath=a:b,other=x,Yast=z");
    }

    @Test
    public void replaceLines() throws Exception {
        edits("replacelines", "first=1,R,S,last=z");
    }

    @Test
    public void setVariable() throws Exception {
        // Existing variables change in place and the missing one, added, is appended.
        edits("setvariable", "first=F,path=a:b,other=NEW,last=z,added=1");
        write(file, "first=1", "last=z");
        // In a file without other, other is appended after last and before added.
        edits("setvariable", "first=F,last=z,other=NEW,added=1");
    }

    @Test
    public void setVariablesPerFile() throws Exception {
        File src = new File(work, "src.properties");
        File a = new File(work, "set/a.properties");
        File b = new File(work, "set/b.properties");
        write(src, "x.port=1", "name=n");
        write(a, "x.port=2", "y.Port=3");
        write(b, "z=port");
        // setvariables sets keys ending in port, in any letter case, to 9080 in src and in each
        // file of the set directory; a value equal to port is left alone.
        run("setvariables");
        assertEquals("x.port=9080,name=n", read(src));
        assertEquals("x.port=9080,y.Port=9080", read(a));
        assertEquals("z=port", read(b));
    }

    @Test
    public void propertiesFileKeepsUnicodeEscapes() throws Exception {
        File u = new File(work, "u.properties");
        write(u, "name=caf\\u00e9", "dir=C:\\\\users", "list=a,\\", "  b");
        run("unicode");
        assertEquals("name=th\\u00e9,dir=C:\\\\users,list=a,\\,  b", read(u));
    }

    @Test
    public void encodingAndChunks() throws Exception {
        write(file, "a=caf\u00e9");
        // The file is read and written in the target's encoding, so é becomes è instead of broken
        // bytes.
        edits("encoding", "a=caf\u00e8");
        write(file, "first=1", "path=a:b", "other=x", "last=z");
        // After the first line, the chunks target turns the = in each line into a colon.
        edits("chunks", "first=1,path:a:b,other:x,last:z");
    }

    @Test
    public void checkErrors() {
        fails("noitem", "item must be defined");
        fails("nofilter", "you must define at least one replacement");
    }

    @Test
    public void unicodeReaderDecodesEscapes() throws Exception {
        BufferedReader r = new BufferedReader(new EditFileTask.UnicodeInputStreamReader(
            new ByteArrayInputStream("caf\\u00e9 \\t".getBytes(LATIN1))));
        assertEquals("caf\u00e9 \\t", r.readLine());
    }
}
