/*
 * Holds a payment amount and a payment-way code as ints with getters and setters; both fields are
 * package-private and read 0 until set.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class H5PayData {
    int pay_amount;
    int pay_way;

    public int getPay_amount() {
        return pay_amount;
    }

    public void setPay_amount(int pay_amount) {
        this.pay_amount = pay_amount;
    }

    public int getPay_way() {
        return pay_way;
    }

    public void setPay_way(int pay_way) {
        this.pay_way = pay_way;
    }

    @Override
    public String toString() {
        return "H5PayData{" +
                "pay_amount=" + pay_amount +
                ", pay_way=" + pay_way +
                '}';
    }
}
