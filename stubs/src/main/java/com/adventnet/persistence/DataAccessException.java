// Stand-in for the persistence framework's DataAccessException (com.adventnet.persistence), which
// can't be had here: the store's checked exception.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
