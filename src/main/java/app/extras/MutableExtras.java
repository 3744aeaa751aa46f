/*
 * Extras whose lookups read the backing map, which is filled by copying another instance's entries
 * at construction and updated in place by putExtra.
 */
package app.extras;

public final class MutableExtras extends Extras {
    public MutableExtras(Extras initialExtras) {
        getExtras().putAll(initialExtras.getExtras());
    }

    @Override
    public Object getExtra(Key key) {
        return getExtras().get(key);
    }

    public final void putExtra(Key key, Object value) {
        getExtras().put(key, value);
    }

    public MutableExtras() {
        this(Extras.EmptyExtras.INSTANCE);
    }
}
