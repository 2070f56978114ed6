/*
 * Contract for an edit that changes a file's lines in place.
 */
package com.ibm.wps.config.edit;

import java.util.List;

interface EditAction {
    public void apply(List contents);
}
