package com.cyleno.api;

import com.cyleno.util.ChatFormatting;

/**
 * Overall grade for a 0–100 performance score. Each grade takes the colour that
 * ChatFormatting.coloredScore gives its scores: green from 80, yellow from 50, red below.
 */
public enum PerformanceGrade {
    EXCELLENT("Excellent", 80, ChatFormatting.GREEN),
    GOOD("Good", 65, ChatFormatting.YELLOW),
    FAIR("Fair", 50, ChatFormatting.YELLOW),
    POOR("Poor", 30, ChatFormatting.RED),
    CRITICAL("Critical", Integer.MIN_VALUE, ChatFormatting.RED);

    private final String displayName;
    private final int minScore;
    private final int color;

    PerformanceGrade(String displayName, int minScore, int color) {
        this.displayName = displayName;
        this.minScore = minScore;
        this.color = color;
    }

    /**
     * Scores are not clamped, so every int maps to a grade: above 100 is EXCELLENT and below 0 is
     * CRITICAL.
     */
    public static PerformanceGrade fromScore(int score) {
        for (PerformanceGrade grade : values()) {
            if (score >= grade.minScore) {
                return grade;
            }
        }
        return CRITICAL;
    }

    public String getDisplayName() {
        return displayName;
    }

    public int getColor() {
        return color;
    }
}
