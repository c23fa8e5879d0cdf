/*
 * Holds a prorated charge, its tax and the next cycle's amount as strings of cents, plus period
 * dates as strings. The Integer constructors turn each number into its decimal string and keep
 * null as null, while the String constructor stores its values unchanged.
 */
package com.netflix.portal.model.account;

/**
 * Prorated amount and tax for a plan change.
 *
 */
public class ProratedAmount {

    private String amountInCents;
    private String taxInCents;
    /**
     * Amount for next bill cycle.
     */
    private String nextPeriodAmountInCents;
    /**
     * No format is enforced on either date string.
     */
    private String periodEndDate;
    private String nextPeriodStartDate;

    /**
     * Leaves every field null until the setters run.
     */
    public ProratedAmount() {

    }

    /**
     * Stores both strings as given, with no check that they hold digits.
     */
    public ProratedAmount(String amount, String tax) {
        this.amountInCents = amount;
        this.taxInCents = tax;
    }

    public ProratedAmount(Integer amount, Integer tax) {
        // Converts with toString, so 1299 becomes "1299" and -50 becomes "-50"; a null argument
        // yields a null field rather than the text "null".
        this.amountInCents = amount!=null?amount.toString(): null;
        this.taxInCents = tax!=null?tax.toString(): null;
    }

    /**
     * Sets every field except nextPeriodStartDate, which stays null; use the five-argument form to
     * set it.
     */
    public ProratedAmount(Integer amount, Integer tax, Integer nextPeriodAmount, String periodEndDate) {
        this.amountInCents = amount!=null?amount.toString(): null;
        this.taxInCents = tax!=null?tax.toString(): null;
        this.nextPeriodAmountInCents = nextPeriodAmount!=null?nextPeriodAmount.toString(): null;
        this.periodEndDate = periodEndDate;
    }

    public ProratedAmount(Integer amount, Integer tax, Integer nextPeriodAmount, String periodEndDate, String nextPeriodStartDate) {
        this.amountInCents = amount!=null?amount.toString(): null;
        this.taxInCents = tax!=null?tax.toString(): null;
        this.nextPeriodAmountInCents = nextPeriodAmount!=null?nextPeriodAmount.toString(): null;
        this.periodEndDate = periodEndDate;
        this.nextPeriodStartDate = nextPeriodStartDate;
    }

    public String getAmountInCents() {
        return amountInCents;
    }

    public void setAmountInCents(String amountInCents) {
        this.amountInCents = amountInCents;
    }

    public String getTaxInCents() {
        return taxInCents;
    }

    public void setTaxInCents(String taxInCents) {
        this.taxInCents = taxInCents;
    }

    public String getNextPeriodAmountInCents() {
        return nextPeriodAmountInCents;
    }

    public void setNextPeriodAmountInCents(String nextPeriodAmountInCents) {
        this.nextPeriodAmountInCents = nextPeriodAmountInCents;
    }

    public String getPeriodEndDate() {
        return periodEndDate;
    }

    public void setPeriodEndDate(String periodEndDate) {
        this.periodEndDate = periodEndDate;
    }

    public String getNextPeriodStartDate() {
        return nextPeriodStartDate;
    }

    public void setNextPeriodStartDate(String nextPeriodStartDate) {
        this.nextPeriodStartDate = nextPeriodStartDate;
    }

}
