/*
 * Immutable complex number: every operation returns a new instance, and equality compares both
 * parts exactly.
 */
package com.selrator.coreengine.obfuscated;

import java.util.Objects;

public class ComplexNumber {
    private final double real;
    private final double imaginary;



    public ComplexNumber(double real, double img)
    {
        this.real = real;
        this.imaginary = img;
    }



    /**
     * Math.hypot gives sqrt(real^2 + imaginary^2) without intermediate overflow or underflow.
     */
    public double magnitude()
    {
        return Math.hypot(this.real, this.imaginary);
    }

    public ComplexNumber scale(double scaler)
    {
        return new ComplexNumber(this.real * scaler, this.imaginary * scaler);
    }

    public ComplexNumber add(ComplexNumber complexNumber)
    {
        return new ComplexNumber(
                this.real + complexNumber.real,
                this.imaginary + complexNumber.imaginary);
    }


    /**
     * Euler's formula: e^(a+bi) = e^a(cos b + i sin b). For example, 0 + πi gives about -1 + 0i.
     */
    public ComplexNumber exp()
    {
        return new ComplexNumber(
                Math.exp(this.real) * Math.cos(this.imaginary),
                Math.exp(this.real) * Math.sin(this.imaginary));
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj==null)
            return false;
        else if (this.getClass() !=obj.getClass())
            return false;
        else
        { ComplexNumber complexNumber =(ComplexNumber) obj;
            // Exact double comparison, so NaN parts never compare equal.
            return this.real ==complexNumber.real && this.imaginary ==complexNumber.imaginary;
        }
    }


    @Override
    public int hashCode()
    {
        return Objects.hash(new Object[]{this.real, this.imaginary});
    }


    @Override
    public String toString() {
        // Drops zero parts and writes a negative imaginary part with a minus sign: (3, -2) gives
        // "3.0 - 2.0i", (0, 2) gives "2.0i" and (3, 0) gives "3.0".
        return this.imaginary == 0.0D ? this.real + "" : (this.real == 0.0D ? this.imaginary + "i" : (this.imaginary < 0.0D ? this.real + " - " + -this.imaginary + "i" : this.real + " + " + this.imaginary + "i"));
    }
}
