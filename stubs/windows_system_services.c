/*
 * Stand-in for the Windows native library windows_system_services, built for Linux so that
 * ShortPathTask's Windows branch can run here. It holds only getWinShortPathNameNative, the one
 * native method that any task calls, with a plain 8.3 rule instead of the file system's: each
 * '\'-separated element longer than 8 characters or holding a space becomes its first six
 * non-space characters in upper case plus "~1"; other elements stay.
 */
#include <ctype.h>
#include <jni.h>
#include <stdlib.h>
#include <string.h>

JNIEXPORT jstring JNICALL
Java_com_ibm_wps_config_WindowsSystemServices_getWinShortPathNameNative(JNIEnv *env, jclass cls,
                                                                         jstring path)
{
    const char *in = (*env)->GetStringUTFChars(env, path, NULL);
    /* an element grows by one character at most ("a b" gives "AB~1") */
    char *out = malloc(2 * strlen(in) + 2);
    const char *start = in;
    size_t o = 0;
    jstring result;

    for (;;) {
        const char *end = strchr(start, '\\');
        size_t n = end ? (size_t) (end - start) : strlen(start);
        if (n > 8 || memchr(start, ' ', n) != NULL) {
            size_t i, kept = 0;
            for (i = 0; i < n && kept < 6; i++) {
                if (start[i] != ' ') {
                    out[o++] = (char) toupper((unsigned char) start[i]);
                    kept++;
                }
            }
            out[o++] = '~';
            out[o++] = '1';
        } else {
            memcpy(out + o, start, n);
            o += n;
        }
        if (end == NULL)
            break;
        out[o++] = '\\';
        start = end + 1;
    }
    out[o] = '\0';
    (*env)->ReleaseStringUTFChars(env, path, in);
    result = (*env)->NewStringUTF(env, out);
    free(out);
    return result;
}
