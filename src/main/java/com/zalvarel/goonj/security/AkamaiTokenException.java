/*
 * Package-private checked exception that carries only a detail message.
 */
package com.zalvarel.goonj.security;

class AkamaiTokenException extends Exception {
    public AkamaiTokenException(String detailMessage) {
        super(detailMessage);
    }
}
