// Stand-in for the spotlight overlay library's circle shape (the library is not served): only the
// member BillDetails calls.
package shape;

public class CircleShape {
    public final float radius;

    public CircleShape(float radius) {
        this.radius = radius;
    }
}
