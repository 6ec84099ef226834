/*
 * Parses a payment response; res_code is an Int here, not a String.
 */
package com.milevia.model

class Payment {
    var res_code: Int? = 0
        private set
}
