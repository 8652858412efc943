package com.ls.dailysteals.core.rest.resource.element;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's verdict on each submitted input field.
 */
public class InputValidation {
    private final List<Field> fields = new ArrayList<Field>();

    public void addField(Field field) {
        fields.add(field);
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * One field's result: its name, whether it passed and the error text when it did not.
     */
    public static class Field {
        private String name;
        private Success success;
        private String error;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        /**
         * False when no success element was given.
         */
        public boolean isSuccess() {
            return success != null && success.value();
        }

        public void setSuccess(Success success) {
            this.success = success;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }
    }
}
