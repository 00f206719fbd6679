package com.obvotra.Professionfkmgchart.utl;

public class Msggojieshou implements Datatype {

    private final String first;

    private final String third;
    private final String fourth;
    private final int index;

    /**
     * The int comes first and becomes getStatus, unlike Msgsjieshou, which has the same codes 2,
     * 12 and a fixed status of 0.
     */
    public Msggojieshou(int fifth, String first, String third, String fourth) {
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.index = fifth;
    }

    @Override
    public int getTypeCode() {
        return 2;
    }

    @Override
    public int getCategory() {
        return 12;
    }

    public String getFirst() {
        return first;
    }


    public String getThird() {
        return third;
    }

    public String getFourth() {
        return fourth;
    }

    public int getIndex() {
        return index;
    }

    @Override
    public int getStatus() {
        return index;
    }
}
