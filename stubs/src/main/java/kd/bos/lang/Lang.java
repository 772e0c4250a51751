/*
 * Stand-in for the platform's languages; the stand-in host speaks simplified Chinese.
 */
package kd.bos.lang;

public enum Lang {
    zh_CN
}
