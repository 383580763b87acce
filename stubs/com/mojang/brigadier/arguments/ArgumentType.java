// Stand-in for the command library (com.mojang.brigadier), which no registry here serves: only the
// members that the mod and the start call, written from those callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String word) throws CommandSyntaxException;
}
