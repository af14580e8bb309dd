// Stand-in for Brigadier's Suggestion (com.mojang.brigadier.suggestion.Suggestion): a completion text and the
// input position it replaces from (a plain start index instead of a StringRange); equal by both.
package com.mojang.brigadier.suggestion;

public record Suggestion(int start, String text) {
    public int getStart() { return start; }
    public String getText() { return text; }
}
