/*
 * Tests the for, trycatch, if and catchbuildexception tasks through targets in the flow build
 * file, asserting on what each target logs and on the messages of the build failures it raises.
 * The if tests set properties a, op and b before running one shared if target, so a single target
 * covers every operator tried.
 */
package com.ibm.wps.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** for, trycatch, if and catchbuildexception. */
public class FlowTest extends AntBuild {
    @Before
    public void setUp() {
        load("flow");
    }

    @Test
    public void forRunsTheAntcallPerToken() {
        // The for target calls another target once per token of its list, and each call logs item=
        // and the token, so three tokens give three joined entries.
        assertEquals("item=aitem=bitem=c", run("for"));
    }

    @Test
    public void forErrors() {
        // A delimiter of two characters, here ";;", is rejected because it must be a single char.
        fails("for-delim", "The delimiter must be a char. Current value: ;;");
        fails("for-nolist", "The list attribute does not contain a value.");
        fails("for-noproperty", "The property attribute does not contain a value.");
    }

    @Test
    public void tryCatchRunsTheCatchBlockOnFailure() {
        assertEquals("t1caught", run("trycatch"));
    }

    @Test
    public void tryCatchSkipsTheCatchBlockOnSuccess() {
        assertEquals("t1", run("trycatch-pass"));
    }

    @Test
    public void tryCatchErrors() {
        fails("trycatch-nocatch", "TryCatch: There must be a catch block.");
        fails("trycatch-twotries", "TryCatch: There can only be one try block.");
    }

    /**
     * Sets the two operands and the operator the if target reads, runs it and returns its log,
     * which is then or else.
     */
    private String ifWith(String a, String op, String b) {
        set("a", a);
        set("op", op);
        set("b", b);
        return run("if");
    }

    @Test
    public void ifByAttributes() {
        assertEquals("then", ifWith("a", "<", "b"));
        assertEquals("else", ifWith("a", "==", "b"));
        set("op", "=<");
        // An unknown operator fails with its text in the message.
        fails("if", "illegal if-operator: =<");
        // " b " with its spaces still differs from "a", so != gives then.
        assertEquals("then", ifWith("a", "!=", " b "));
    }

    @Test
    public void ifByCondition() {
        set("a", "x");
        assertEquals("then", run("if-condition"));
        set("a", "y");
        assertEquals("else", run("if-condition"));
    }

    @Test
    public void ifErrors() {
        fails("if-both", "You can either use the condition task or the condition attributes");
        fails("if-none", "IF Task: No condition is specified");
    }

    @Test
    public void catchStopsAtTheFirstFailureAndGoesOn() {
        // The catch target stops at its first failing task, so only c1 is logged before it, and
        // the build still goes on to log after; the err property ends with that failure's message,
        // boom.
        assertEquals("c1after", run("catch"));
        assertTrue(prop("err"), prop("err").endsWith("boom"));
    }

    @Test
    public void catchStoresErrorValue() {
        run("catch-value");
        // Here err holds the word failed rather than the failure's message.
        assertEquals("failed", prop("err"));
    }

    @Test
    public void catchWithoutErrorPropertyGoesOn() {
        assertEquals("after", run("catch-noproperty"));
    }
}
