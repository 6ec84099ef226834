/*
 * A single balance row; a missing WalletBalance key leaves 0.0.
 */
package com.milevia.model

class WalletData {
    var WalletBalance: Double = 0.0
        private set
}
