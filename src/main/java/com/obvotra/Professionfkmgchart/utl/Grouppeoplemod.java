package com.obvotra.Professionfkmgchart.utl;

/**
 * Codes 1, 11, 0 are identical to Msgfasong and Thingsiglist, so codes alone cannot tell these
 * apart.
 */
public class Grouppeoplemod implements Datatype {
    private final String first;
    private final String second;

    @Override
    public int getTypeCode() {
        return 1;
    }

    @Override
    public int getCategory() {
        return 11;
    }

    @Override
    public int getStatus() {
        return 0;
    }

    public Grouppeoplemod(String first, String second) {
        this.first = first;
        this.second = second;
    }

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }
}
