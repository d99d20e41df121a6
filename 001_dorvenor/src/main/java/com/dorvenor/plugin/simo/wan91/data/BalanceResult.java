/*
 * Holds an account balance and a voucher count, both stored as strings, so callers must parse them
 * before using them as numbers; toString prints both.
 */
package com.dorvenor.plugin.simo.wan91.data;

public class BalanceResult {
    private String balance;
    private String voucher_num;

    public String getBalance() {
        return balance;
    }

    public void setBalance(String balance) {
        this.balance = balance;
    }

    public String getVoucher_num() {
        return voucher_num;
    }

    public void setVoucher_num(String voucher_num) {
        this.voucher_num = voucher_num;
    }

    @Override
    public String toString() {
        return "BalanceResult{" +
                "balance='" + balance + '\'' +
                ", voucher_num='" + voucher_num + '\'' +
                '}';
    }
}
