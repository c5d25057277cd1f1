package de.galridor.asv.coocc;

import java.util.List;
import java.util.Map;

/**
 * Positions are counted from 1. In BinFileMultColFile, a position outside 1..getMaxIndexPosition()
 * gives an empty result from getData and getDataAsMap, but getSingleColumn throws
 * IllegalArgumentException.
 */
public interface BinFileMultCol {

    /**
     * @return list containing arrays of integer per line
     */
    public List getData(Integer position);

    /**
     * @return list containing arrays of integer per line
     */
    public List getData(Integer position, int myColumns, int maxItems);

    /*
     * @return Map mapping keys to arrays of integer
     */
    public Map getDataAsMap(Integer position);

    /*
     * @return Map mapping keys to arrays of integer
     */
    public Map getDataAsMap(Integer position, int maxItems);

    /*
     * @return Map mapping keys to arrays of integer
     */
    public Map getDataAsMap(Integer position, int myColumns, int maxItems);

    /**
     * @return list containing arrays of integer per line
     */
    public List getData(Integer position, int maxItems);

    /**
     * load only the values of a single column.
     * 
     * @param col
     *            column to retrieve from file.
     * @return list containing the values of the selected column per line
     */
    public List getSingleColumn(Integer position, int col);

    /**
     * load only the values of a single column.
     * 
     * @param maxItems
     *            maximum of items to return
     * @param col
     *            column to retrieve from file.
     * @return list containing the values of the selected column per line
     */
    public List getSingleColumn(Integer position, int maxItems, int col);

    /**
     * @return the highest position that this file can use with getData()
     */
    public Integer getMaxIndexPosition();

    /**
     * get pointer to first non-null data element in the index file of
     * initialized file.
     * 
     * @return first position in index file that contains data
     */
    public Integer getFirstNonNullPosition();

    /**
     * @return list containing arrays of integer per line
     */
    public List getData(Integer position, int maxItems, int[] minCols,
            int[] maxCols);

    /**
     * minCols and maxCols are inclusive bounds. A row whose checked values fall outside them is
     * skipped and does not count toward maxItems.
     */
    public List getData(Integer position, int myColumns, int maxItems,
            int[] minCols, int[] maxCols);

    /**
     * The first stored value of each row becomes the map key, so a repeated key keeps only the
     * last row.
     */
    public Map getDataAsMap(Integer position, int maxItems, int[] minCols,
            int[] maxCols);

    public Map getDataAsMap(Integer position, int myColumns, int maxItems,
            int[] minCols, int[] maxCols);
}
