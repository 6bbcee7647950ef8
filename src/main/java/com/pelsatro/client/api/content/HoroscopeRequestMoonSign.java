/*
 * Builds a moon-sign horoscope request from birth date, time, place, sex, name and country,
 * storing each under its own argument name. getResponse wraps the reply in a HoroscopeResponse, or
 * returns null when there is no reply.
 */
package com.pelsatro.client.api.content;

import com.pelsatro.client.api.SignedFIBRequest;

public class HoroscopeRequestMoonSign extends SignedFIBRequest {

    public enum Sex {
        /**
         * Each constant carries the one-letter code that is sent, not the constant's name.
         */
        MALE("m"), FEMALE("f");

        String sex;

        Sex(String sex) {
            this.sex = sex;
        }

        public String getSexString() {
            return sex;
        }
    }

    private static final String BIRTH_DATE = "birth_date";
    private static final String BIRTH_HOUR = "birth_hour";
    private static final String BIRTH_MINUTE = "birth_minute";
    private static final String BIRTH_LATITUDE = "birth_latitude";
    private static final String BIRTH_LONGITUDE = "birth_longitude";
    private static final String SEX = "sex";
    private static final String NAME = "name";
    private static final String BIRTH_COUNTRY = "birth_country";


    public HoroscopeRequestMoonSign(String birthDate, int birthHour, int birthMinute, double birthLatitude, double birthLongitude, Sex sex, String name, String birthCountry) {
        postArgs.put(BIRTH_DATE, birthDate);
        // Hour, minute and coordinates are stored as given, with no range check.
        postArgs.put(BIRTH_HOUR, birthHour);
        postArgs.put(BIRTH_MINUTE, birthMinute);
        postArgs.put(BIRTH_LATITUDE, birthLatitude);
        postArgs.put(BIRTH_LONGITUDE, birthLongitude);
        // A null sex throws NullPointerException here, so the name and birth country are never
        // stored.
        postArgs.put(SEX, sex.getSexString());
        postArgs.put(NAME, name);
        postArgs.put(BIRTH_COUNTRY, birthCountry);
    }

    @Override
    protected String endpoint() {
        return "get_moon_sign_horoscope";
    }

    @Override
    public HoroscopeResponse getResponse() {
        return response == null ? null : new HoroscopeResponse(response);
    }
}
