/*
 * Comments out assignments of the named variable: its one Replace filter rewrites a leading "name
 * =" as "# name =", with name used as regex text; check rejects a missing name.
 */
package com.ibm.wps.config.edit;

import java.util.List;

import org.apache.tools.ant.BuildException;

public class DeleteVariable implements EditAction {
    private String name;

    public void apply(List contents) {
        Replace regex = new Replace();
        regex.addConfiguredReplaceFilter(new ReplaceFilter( "(^\\s*" + name + "\\s*=)", "# \\1" ));
        regex.apply( contents );
    }

    public void setName(String s) {
        name = s;
    }

    void check() {
        if (name == null) throw new BuildException("name must be defined");
    }
}
