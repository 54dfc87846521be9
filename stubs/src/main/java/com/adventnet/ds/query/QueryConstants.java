// Stand-in for the persistence framework's QueryConstants (com.adventnet.ds.query), which can't be
// had here: the one comparison that this project uses.
package com.adventnet.ds.query;

public interface QueryConstants {

    int EQUAL = 0;
}
