package com.obvotra.Professionfkmgchart.utl;

public class Imgmggpjieshou implements Datatype {

    private final String first;
    private final String third;
    private final String fourth;
    private final int index;

    /**
     * The int comes first in the argument list and is stored as index. getStatus returns it, so
     * status varies per item, unlike Imgjieshou's constant 0.
     */
    public Imgmggpjieshou(int fifth, String first, String third, String fourth) {
        this.first = first;
        this.third = third;
        this.fourth = fourth;
        this.index = fifth;
    }

    @Override
    public int getTypeCode() {
        return 4;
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
