package com.lordenor.buildhome.model;

import java.io.Serializable;
import java.util.List;

/**
 * A row of the city picker: type 1 hot-city block, 2 one city.
 */
public class CitiesModel implements Serializable {

    public int type;
    public List<CityModel> hotCitis;
    public CityModel cityModel;
}
