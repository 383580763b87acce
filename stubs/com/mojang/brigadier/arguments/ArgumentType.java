// Stand-in for the command library (com.mojang.brigadier), which no registry here serves: only the
// members that the mod and the start call, written from those callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;

    /** Returns the value if it lies within minimum–maximum; the kind names the type in the message. */
    static <N extends Comparable<N>> N checkRange(String kind, N value, N minimum, N maximum)
            throws CommandSyntaxException {
        if (value.compareTo(minimum) < 0) {
            throw new CommandSyntaxException(kind + " must not be less than " + minimum + ", found " + value);
        }
        if (value.compareTo(maximum) > 0) {
            throw new CommandSyntaxException(kind + " must not be more than " + maximum + ", found " + value);
        }
        return value;
    }
}
