// Stand-in for the spotlight overlay library's highlight style (the library is not served): only
// the member BillDetails calls.
package highlight;

public class Highlight {
    public final float radius;
    public final long duration;
    public final int color;

    public Highlight(float radius, float duration, int color) {
        this.radius = radius;
        this.duration = (long) duration;
        this.color = color;
    }
}
