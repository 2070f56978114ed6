package com.ibm.wps.config;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.BuildFileRule;
import org.junit.Rule;

/** Runs the targets of a build file under src/test/resources that declares the antlib. */
public abstract class AntBuild {
    @Rule
    public BuildFileRule rule = new BuildFileRule();

    protected void load(String name) {
        rule.configureProject("src/test/resources/" + name + ".xml");
    }

    /** Runs the target and returns what it logged. */
    protected String run(String target) {
        rule.executeTarget(target);
        return rule.getLog();
    }

    protected String prop(String name) {
        return rule.getProject().getProperty(name);
    }

    protected void set(String name, Object value) {
        rule.getProject().setProperty(name, String.valueOf(value));
    }

    /** Runs the target, which must fail with a message holding text. */
    protected void fails(String target, String text) {
        try {
            rule.executeTarget(target);
        } catch (BuildException e) {
            assertTrue(e.getMessage(), e.getMessage().contains(text));
            return;
        }
        fail(target + " did not fail");
    }
}
