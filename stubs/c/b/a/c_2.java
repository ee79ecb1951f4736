// Stand-in for the colour picker library's wheel type holder (obfuscated names kept).
package c.b.a;

public class c_2 {
    public enum c_3 { CIRCLE }
}
