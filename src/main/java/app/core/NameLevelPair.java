/*
 * Immutable value pairing a name with an integer level, exposed through the base class's getters.
 * Two pairs are equal when both are of this type and their names and levels each match under
 * `ObjectUtils.equal`.
 */
package app.core;

import android.support.annotation.Keep;

@Keep
public class NameLevelPair extends NameLevelPairBase {

    private final String name;
    private final int level;

    public NameLevelPair(final String name, final int level) {
        this.name = name;
        this.level = level;
    }

    @Override
    public boolean equals(Object object) {
        // The `instanceof` check has to come before the casts below so that other types return
        // false instead of throwing.
        return object != null &&
                object instanceof NameLevelPair &&
                ObjectUtils.equal(getName(), ((NameLevelPair) object).getName()) &&
                ObjectUtils.equal(getLevel(), ((NameLevelPair) object).getLevel());
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public int getLevel() {
        return this.level;
    }
}
