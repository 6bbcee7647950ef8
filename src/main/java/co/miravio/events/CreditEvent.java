/*
 * Event holding one double currency value, set in the constructor and only read afterwards.
 */
package co.miravio.events;

public class CreditEvent
{
    private double currencyValue;

    public CreditEvent(double currencyValue)
    {
        this.currencyValue = currencyValue;
    }

    public double getCurrencyValue()
    {
        return currencyValue;
    }
}
