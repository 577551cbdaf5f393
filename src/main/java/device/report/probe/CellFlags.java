/*
 * Declares Boolean getters named by letter, with Upper variants for A, B and C. The boxed Boolean
 * return type lets an implementation answer null instead of true or false, so callers must handle
 * three outcomes per flag.
 */
package device.report.probe;

public interface CellFlags {
    
    Boolean getFlagUpperA();
    Boolean getFlagA();
    Boolean getFlagB();
    Boolean getFlagUpperB();
    Boolean getFlagC();
    Boolean getFlagD();
    Boolean getFlagE();
    Boolean getFlagF();
    Boolean getFlagG();
    Boolean getFlagH();
    Boolean getFlagI();
    Boolean getFlagJ();
    Boolean getFlagK();
    Boolean getFlagL();
    Boolean getFlagM();
    Boolean getFlagN();
    Boolean getFlagO();
    Boolean getFlagP();
    Boolean getFlagQ();
    Boolean getFlagR();
    Boolean getFlagS();
    Boolean getFlagT();
    Boolean getFlagU();
    Boolean getFlagV();
    Boolean getFlagW();
    Boolean getFlagX();
    Boolean getFlagY();
    Boolean getFlagZ();
    
    Boolean getFlagUpperC();
}
