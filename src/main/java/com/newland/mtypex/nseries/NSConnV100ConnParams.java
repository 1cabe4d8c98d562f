package com.newland.mtypex.nseries;

/**
 * Connection parameters of N-series terminals (V1.00): the K21 is reached through the local "k21_service", so
 * there is nothing to set
 */
public class NSConnV100ConnParams {
}
