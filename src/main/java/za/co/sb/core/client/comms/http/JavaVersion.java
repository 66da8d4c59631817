package za.co.sb.core.client.comms.http;

/**
 * This class is responsible for checking and storing the version of the JVM and its run time environment.
 */
public final class JavaVersion
{
    private final int major;
    private final int minor;

    /**
     * Instantiates a new java version.
     */
    private JavaVersion(int major, int minor)
    {
        this.major = major;
        this.minor = minor;
    }

    /**
     * Gets the current.
     *
     * @return the current
     */
    public static final JavaVersion getCurrent()
    {
        return getFor(System.getProperty("java.version"));
    }

    /**
     * Gets the java version for
     *
     * @param version the version
     * @return the for
     */
    public static final JavaVersion getFor(final String version)
    {
        final String[] numbers = version.split("[^0-9]");
        if (numbers.length == 1)
        {
            return new JavaVersion(Integer.parseInt(numbers[0]), 0);
        }
        return numbers.length < 1 ? new JavaVersion(0, 0) : new JavaVersion(Integer.parseInt(numbers[0]), Integer.parseInt(numbers[1]));
    }

    /**
     * True if version this is at least as good as <code>major</code>.<code>minor</code>
     * @param major
     * @param minor
     *
     * @return true if version this is at least as good as <code>major</code>.<code>minor</code>
     */
    public boolean atLeast(int major, int minor)
    {
        // @formatter:off
        return major == 1 ?
                (this.major == 1 ? minor <= this.minor : (this.major > 1 ? true : false)) :
                (this.major == major ? minor <= this.minor : (this.major > major ? true : false));
        // @formatter:on
    }
    @Override
    public String toString()
    {

        return "JavaVersion [" + major + ", " + minor + "]";
    }

}
