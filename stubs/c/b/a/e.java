// Stand-in for the colour picker library's "colour selected" listener, under the name that the editor calls.
package c.b.a;

public interface e {
    void a(int color);
}
