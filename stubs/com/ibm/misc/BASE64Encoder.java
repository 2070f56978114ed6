/*
 * Stand-in for the vendor JDK class of the same name, which no registry serves. Only the one
 * member that HttpCheckTask2 calls, handing on to java.util.Base64.
 */
package com.ibm.misc;

import java.util.Base64;

public class BASE64Encoder
{
    public String encode(byte[] bytes)
    {
        return Base64.getEncoder().encodeToString(bytes);
    }
}
