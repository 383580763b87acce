// Stand-in for the command library (com.mojang.brigadier), which no registry here serves: only the
// members that the mod and the start call, written from those callers.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

public class DoubleArgumentType implements ArgumentType<Double> {
    private final double minimum;
    private final double maximum;

    private DoubleArgumentType(double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static DoubleArgumentType doubleArg(double min, double max) {
        return new DoubleArgumentType(min, max);
    }

    public static double getDouble(CommandContext<?> context, String name) {
        return context.getArgument(name, Double.class);
    }

    /** Takes plain decimal words only, so "NaN", "Infinity" and "1e3" are refused. */
    @Override
    public Double parse(String word) throws CommandSyntaxException {
        if (!word.matches("-?[0-9]*\\.?[0-9]+")) {
            throw new CommandSyntaxException("Invalid double '" + word + "'");
        }
        double value = Double.parseDouble(word);
        return ArgumentType.checkRange("Double", value, minimum, maximum);
    }
}
