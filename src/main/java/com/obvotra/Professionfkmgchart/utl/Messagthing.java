/*
 * Holds a title and a subtitle and reports type 8, category 13 and status 0; Picturesmod also uses
 * type 8 but with category 11.
 */
package com.obvotra.Professionfkmgchart.utl;

public class Messagthing implements Datatype {
    private final String title;

    private final String subtitle;

    public Messagthing(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;

    }

    @Override
    public int getTypeCode() {
        return 8;
    }

    @Override
    public int getCategory() {
        return 13;
    }

    @Override
    public int getStatus() {
        return 0;
    }

}
