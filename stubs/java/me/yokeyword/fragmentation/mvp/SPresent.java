// Stand-in for the MVP kit's presenter base bundled with Fragmentation: holds the attached view.
package me.yokeyword.fragmentation.mvp;

public class SPresent<V> {
    private V v;

    public void attachV(V view) {
        v = view;
    }

    public void detachV() {
        v = null;
    }

    public V getV() {
        return v;
    }
}
