/*
 * Callback from CountEditor; gradition is the step, +1 or -1.
 */
package com.lanrelio.nursingclient.view;

public interface ProductNumEditListener {
    public void numberChanged(String productId, int gradition, int number);
}
