// Stand-in for the colour picker library's "colour selected" listener (obfuscated name kept).
package c.b.a;

public interface e {
    void a(int color);
}
