/*
 * Pairs a name with a picture string and reports type 1, category 11 and status 0, the same three
 * codes as Msgfasong and Thingsiglist.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Grouppeoplemod implements Datatype {
    private final String name;
    private final String picUri;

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

    public Grouppeoplemod(String name, String picUri) {
        this.name = name;
        this.picUri = picUri;
    }

    public String getName() {
        return name;
    }

    public String getPicUri() {
        return picUri;
    }
}
