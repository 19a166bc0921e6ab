package com.fr.general;

/**
 * Thrown while a report is calculated by a formula that needs the report's pages, such as the
 * page number, to give its value.
 */
public class PageCalRelationRuntimeException extends RuntimeException {

    /**
     * Unchecked, so it passes through calculation code that declares no exceptions.
     */
    public PageCalRelationRuntimeException(String message) {
        super(message);
    }
}
