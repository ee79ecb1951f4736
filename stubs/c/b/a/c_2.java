// Stand-in for the colour picker library's wheel type holder, under the names that the editor calls.
package c.b.a;

public class c_2 {
    public enum c_3 { CIRCLE }
}
