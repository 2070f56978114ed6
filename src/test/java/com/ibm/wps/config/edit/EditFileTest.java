package com.ibm.wps.config.edit;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

import com.ibm.wps.config.AntBuild;

public class EditFileTest extends AntBuild {
    private final File file = new File("target/work/f.txt");

    @Before
    public void setUp() throws Exception {
        load("edit");
        file.getParentFile().mkdirs();
        write(file, "first=1", "path=a:b", "other=x", "last=z");
    }

    static void write(File f, String... lines) throws Exception {
        Files.write(f.toPath(), Arrays.asList(lines));
    }

    static String read(File f) throws Exception {
        return String.join(",", Files.readAllLines(f.toPath()));
    }

    private void edits(String target, String expected) throws Exception {
        run(target);
        assertEquals(expected, read(file));
    }

    @Test
    public void insertLinesAfter() throws Exception {
        edits("insertlines", "first=1,path=a:b,A,B,other=x,last=z");
    }
}
