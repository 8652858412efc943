package com.ls.dailysteals.core.user;

/**
 * Where an account signs in: the shop itself or a social network.
 */
public enum AccountType {
    DailySteals, Twitter, Facebook
}
