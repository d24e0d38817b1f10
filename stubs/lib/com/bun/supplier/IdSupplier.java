// Stand-in for the MSA device-identifier service: the identifiers it answers.
package com.bun.supplier;

public interface IdSupplier {
    String getOAID();

    String getVAID();

    String getAAID();
}
