/*
 * Mutable name, key and value record built by the row readers and queries; the two-argument
 * constructor leaves name null, and toString shows only key and value.
 */
package com.oblatia.rp1.core.facts2;

public final class Fact {

    public String name;
    public Object key;
    public Object value;

    public Fact() { }

    public Fact(String name, Object key, Object value) {
        super();
        this.name = name;
        this.key = key;
        this.value = value;
    }

    public Fact(Object key, Object value) {
        super();
        this.name = null;
        this.key = key;
        this.value = value;
    }

    @Override
    public final String toString() {
        return "[" + key + " = " + value + "]";
    }
}
