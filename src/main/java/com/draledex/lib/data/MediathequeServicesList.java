/*
 * Looks up the media library's services by position, by exact code, or as every service whose code
 * starts with "ANNALES".
 */
package com.draledex.lib.data;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The services of the school's media library, as stored under the preference mediatheque_service.
 */
public class MediathequeServicesList {
    private static final String ANNALES_PREFIX = "ANNALES";

    /**
     * Starts as an empty list, so the count is 0 until services are filled in.
     */
    @Expose
    @SerializedName("services")
    private List<Service> mServices = new ArrayList<>();

    public int getServicesCount() {
        return mServices.size();
    }

    /**
     * An index outside 0 to count-1 throws IndexOutOfBoundsException.
     */
    public Service getServiceByIndex(int index) {
        return mServices.get(index);
    }

    /** Null when the school has no such service. */
    public Service getServiceByCode(String code) {
        for (Service service : mServices) {
            // The match is exact and case-sensitive, and the first service with that code wins.
            if (service.mCode.equals(code))
                return service;
        }
        return null;
    }

    public List<Service> getServicesAnnales() {
        List<Service> annales = new ArrayList<>();
        for (Service service : mServices) {
            // This is a prefix test, so "ANNALES-DCG" and "ANNALES-DSCG" both match, kept in list
            // order.
            if (service.mCode.startsWith(ANNALES_PREFIX))
                annales.add(service);
        }
        return annales;
    }
}
