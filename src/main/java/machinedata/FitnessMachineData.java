package machinedata;

/** One reading of a fitness machine (FTMS), of any machine type. */
public interface FitnessMachineData {
}
