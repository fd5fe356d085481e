/*
 * Holds a title, body text and two text/value pairs, one for an active state and one for a
 * deactivated state. All of them are set once by the constructor and read back through getters.
 */
package com.melnovan.watchr.Utils;

public class Instruction {
    String title;
    String content;
    String activeText, activeValue;
    String deactiveText, deactiveValue;

    /**
     * Arguments are assigned to fields in declared order with no checks, so a null passed in is
     * returned as is by the getter.
     */
    public Instruction(String title, String content, String activeText, String activeValue, String deactiveText, String deactiveValue) {
        this.title = title;
        this.content = content;
        this.activeText = activeText;
        this.activeValue = activeValue;
        this.deactiveText = deactiveText;
        this.deactiveValue = deactiveValue;
    }

    public String getTitle() {
        return title;
    }

    public String getActiveText() {
        return activeText;
    }

    public String getActiveValue() {
        return activeValue;
    }

    public String getDeactiveText() {
        return deactiveText;
    }

    public String getDeactiveValue() {
        return deactiveValue;
    }
}
