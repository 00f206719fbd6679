/*
 * Three integer codes that every implementing item reports: type code, category and status.
 */
package com.obvotra.Professionfkmgchart.utl;

public interface Datatype {
    int getTypeCode();

    int getCategory();

    int getStatus();
}
