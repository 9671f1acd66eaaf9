/*
 * Maps each game mode to a two-character code and back, so the mode can be stored or sent as text.
 * fromString also accepts "F1165" as Classic. It falls back to Quicky for null or any unknown
 * code, so parsing never fails.
 */
package com.torretor.cards.model.game;

public enum GameType {

    Quicky, // "F3"
    Classic, // "F7"
    Rotating, // "TR"
    Memory, // "TM"
    Subway; // "F0"

    @Override
    public String toString() {
        switch (this) {
            case Quicky: return "F3";
            case Classic: return "F7";
            case Rotating: return "TR";
            case Memory: return "TM";
            case Subway: return "F0";

            default:
                return "F3";
        }
    }

    public static GameType fromString(String code) {
        if (code == null) {
            return Quicky;
        }
        switch (code) {
            case "F3":
                return Quicky;

            case "F7":
            case "F1165":
                return Classic;

            case "TR":
                return Rotating;

            case "TM":
                return Memory;

            case "F0":
                return Subway;

            default:
                return Quicky;
        }
    }

    /**
     * Returns false for every constant.
     */
    public boolean hasJoker() {
        return false;
    }
}
