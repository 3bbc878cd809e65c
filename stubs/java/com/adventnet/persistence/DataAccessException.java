// Stand-in for the host (persistence framework): a failed store operation.
package com.adventnet.persistence;

public class DataAccessException extends Exception {
}
