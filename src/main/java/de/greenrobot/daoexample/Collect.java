package de.greenrobot.daoexample;

// In the form greenDAO's generator writes; only what the app uses.
/**
 * Entity mapped to table "COLLECT".
 */
public class Collect {

    private Long id;
    private String name;
    private int lock;

    public Collect(Long id, String name, int lock) {
        this.id = id;
        this.name = name;
        this.lock = lock;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLock() {
        return lock;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

}
