/*
 * Holds a name together with an error flag, with a no-arg constructor and setters for filling it
 * later and a toString that prints both.
 */
package io.agora.report.entity;

public class Monitor {

    private String name;
    /**
     * Stays false when the no-arg constructor is used and setError is never called.
     */
    private boolean isError;

    public Monitor(){
    }

    public Monitor(String name,boolean isError) {
        this.name = name;
        this.isError = isError;
    }

    public String getName() {
        return name;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean error) {
        isError = error;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return "Monitor{" +
                "name='" + name + '\'' +
                ", isError=" + isError +
                '}';
    }
}
