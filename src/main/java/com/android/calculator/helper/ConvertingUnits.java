/*
 * Converts values between units in four groups: area, length, weight and temperature. Each group
 * converts into its pivot unit with one set of methods and out of it with a second set that uses
 * the same constant the other way round. Area, Length and Weight only multiply or divide by a
 * constant factor, while Temperature adds offsets. A conversion between two non-pivot units is
 * meant to be two calls: the source unit to the pivot, then the pivot to the target. The classes
 * hold no state, so any instance can be shared.
 */
package com.android.calculator.helper;

/**
 * Unit factors for UnitArea. Each converter goes to and from one pivot unit: square metres,
 * metres, kilograms and kelvin.
 */
public class ConvertingUnits {

    /**
     * Factors are counted in square metres. A unit larger than a square metre is multiplied into
     * metres, and a smaller one is divided.
     */
    public static class Area {

        /** Square millimetres and square centimetres in a square metre. */
        private static final double SQ_MILLI = 1e6;
        private static final double SQ_CENTI = 1e4;
        /**
         * Square metres in a square kilometre, so sqKiloToMeter(2) gives 2e6.
         */
        private static final double SQ_KILO = 1e6;
        /**
         * Square metres in one international acre; sqMeterToAcre(4046.8564224) gives 1.0.
         */
        private static final double ACRE = 4046.8564224;
        private static final double HECTARE = 1e4;

        public double sqMilliToMeter(double value) {
            return value / SQ_MILLI;
        }

        public double sqCentiToMeter(double value) {
            return value / SQ_CENTI;
        }

        public double sqKiloToMeter(double value) {
            return value * SQ_KILO;
        }

        public double AcreToMeter(double value) {
            return value * ACRE;
        }

        public double HectareToMeter(double value) {
            return value * HECTARE;
        }

        public double sqMeterToMilli(double value) {
            return value * SQ_MILLI;
        }

        public double sqMeterToCenti(double value) {
            return value * SQ_CENTI;
        }

        public double sqMeterToKilo(double value) {
            return value / SQ_KILO;
        }

        /**
         * Divides by the same factor that AcreToMeter multiplies by, so a round trip returns the
         * input up to floating-point rounding.
         */
        public double sqMeterToAcre(double value) {
            return value / ACRE;
        }

        public double sqMeterToHectare(double value) {
            return value / HECTARE;
        }
    }

    /**
     * Metric factors here are counts per metre. The imperial constants are partly in centimetres,
     * so those methods pass through CENTI as well.
     */
    public static class Length {

        /** Nanometres, millimetres and centimetres in a metre. */
        private static final double NANO = 1e9;
        private static final double MILLI = 1e3;
        private static final double CENTI = 1e2;
        private static final double KILO = 1e3;
        /** An inch is 2.54 cm; a foot 12 inches, a yard 3 feet, a mile 1760 yards. */
        private static final double INCH_CM = 2.54;
        /**
         * Both FOOT_CM and YARD_CM are in centimetres, not metres, so they must always be paired
         * with CENTI.
         */
        private static final double FOOT_CM = 30.48;
        private static final double YARD_CM = 91.44;
        /**
         * Unlike the inch, foot and yard constants, MILE is already in metres, so the mile methods
         * skip the division by CENTI.
         */
        private static final double MILE = 1609.344;

        public double NanoToMeter(double value) {
            return value / NANO;
        }

        public double MilliToMeter(double value) {
            return value / MILLI;
        }

        public double CentiToMeter(double value) {
            return value / CENTI;
        }

        public double KiloToMeter(double value) {
            return value * KILO;
        }

        /**
         * The value is turned into centimetres and then into metres; for example, 10 inches gives
         * 10 × 2.54 / 100 = 0.254 m.
         */
        public double InchToMeter(double value) {
            return value * INCH_CM / CENTI;
        }

        public double FootToMeter(double value) {
            return value * FOOT_CM / CENTI;
        }

        public double YardToMeter(double value) {
            return value * YARD_CM / CENTI;
        }

        public double MileToMeter(double value) {
            return value * MILE;
        }

        public double MeterToNano(double value) {
            return value * NANO;
        }

        public double MeterToMilli(double value) {
            return value * MILLI;
        }

        public double MeterToCenti(double value) {
            return value * CENTI;
        }

        public double MeterToKilo(double value) {
            return value / KILO;
        }

        /**
         * This reverses InchToMeter: metres become centimetres and then inches, so 1 m gives 100 /
         * 2.54 ≈ 39.37 inches.
         */
        public double MeterToInch(double value) {
            return value * CENTI / INCH_CM;
        }

        public double MeterToFoot(double value) {
            return value * CENTI / FOOT_CM;
        }

        public double MeterToYard(double value) {
            return value * CENTI / YARD_CM;
        }

        public double MeterToMile(double value) {
            return value / MILE;
        }
    }

    /**
     * Every factor is a count relative to one kilogram. MILLI through GRAM are counts per
     * kilogram, while TONNE, POUND and OUNCE are kilograms per unit.
     */
    public static class Weight {

        /** Milligrams, centigrams, decigrams and grams in a kilogram. */
        private static final double MILLI = 1e6;
        private static final double CENTI = 1e5;
        private static final double DECI = 1e4;
        private static final double GRAM = 1e3;
        /**
         * Kilograms in a metric tonne. It equals GRAM in value but is used the other way round: it
         * multiplies into kilograms instead of dividing.
         */
        private static final double TONNE = 1e3;
        private static final double POUND = 0.45359237;
        /**
         * Derived as a sixteenth of a pound, about 0.028349523 kg, so the ounce stays consistent
         * with POUND.
         */
        private static final double OUNCE = POUND / 16;

        public double MilliToKilo(double value) {
            return value / MILLI;
        }

        public double CentiToKilo(double value) {
            return value / CENTI;
        }

        public double DeciToKilo(double value) {
            return value / DECI;
        }

        public double GramToKilo(double value) {
            return value / GRAM;
        }

        public double MetricTonnesToKilo(double value) {
            return value * TONNE;
        }

        public double PoundsToKilo(double value) {
            return value * POUND;
        }

        public double OuncesToKilo(double value) {
            return value * OUNCE;
        }

        public double KiloToMilli(double value) {
            return value * MILLI;
        }

        public double KiloToCenti(double value) {
            return value * CENTI;
        }

        public double KiloToDeci(double value) {
            return value * DECI;
        }

        public double KiloToGram(double value) {
            return value * GRAM;
        }

        public double KiloToMetricTonnes(double value) {
            return value / TONNE;
        }

        public double KiloToPounds(double value) {
            return value / POUND;
        }

        public double KiloToOunces(double value) {
            return value / OUNCE;
        }
    }

    /**
     * Kelvin is the pivot. Unlike the other groups, Celsius and Fahrenheit need an offset as well
     * as a scale.
     */
    public static class Temperature {

        /**
         * Kelvin at 0 °C. It is added when going into kelvin and subtracted when going out.
         */
        private static final double ZERO_CELSIUS = 273.15;

        public double CelsiTokelvin(double value) {
            return value + ZERO_CELSIUS;
        }

        /**
         * (value - 32) is already a double, so the * 5 / 9 steps stay in floating point rather
         * than integer division; for example, 212 °F gives 180 × 5 / 9 + 273.15 = 373.15 K.
         */
        public double FerToKelvin(double value) {
            return (value - 32) * 5 / 9 + ZERO_CELSIUS;
        }

        public double KelvinToCelsi(double value) {
            return value - ZERO_CELSIUS;
        }

        /**
         * Removes the Celsius offset first, then scales and shifts, so 273.15 K gives 0 × 9 / 5 +
         * 32 = 32 °F.
         */
        public double KelvinToFer(double value) {
            return (value - ZERO_CELSIUS) * 9 / 5 + 32;
        }
    }
}
