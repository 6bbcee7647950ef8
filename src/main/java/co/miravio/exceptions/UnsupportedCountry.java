/*
 * Checked exception that keeps the rejected country string for getCountry and sets no message.
 */
package co.miravio.exceptions;

public class UnsupportedCountry extends Exception
{
    private String country;

    public UnsupportedCountry(String country)
    {
        this.country = country;
    }

    public String getCountry()
    {
        return country;
    }

}
